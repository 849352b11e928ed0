#!/usr/bin/env bash
# The program's start: installs what is missing, starts the backend with an SMTP server on this
# machine, then the stand-ins and MainActivity under Robolectric (StartApp), printing what its
# first screen shows. A feed of your own: FEED=posts.json bash build/start.sh
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh --smtp
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dfeed=${FEED:-build/example-feed.json}"
