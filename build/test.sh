#!/usr/bin/env bash
# The test command: installs and starts what the tests need, then builds and runs every test.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh
mvn -B test
