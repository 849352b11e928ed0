#!/usr/bin/env bash
# The test command: installs and starts what the tests need, then builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh
# Points the page feed at this machine, so that no test reaches the feed's fixed outside address
# before its own test starts the feed stand-in.
curl -sf -X PUT -H 'X-Parse-Application-Id: ksu' -H 'X-Parse-Master-Key: ksu-master' \
    -H 'Content-Type: application/json' -d '{"params":{"facebookPageFeed":"http://127.0.0.1:9/feed"}}' \
    http://127.0.0.1:1337/parse/config >/dev/null
mvn -B test
