#!/usr/bin/env bash
# Installs what the build and the backend need and is missing (Debian's aapt and framework
# resources, PostgreSQL), then starts the backend (backend/start.sh, which installs its npm
# packages on its first run). Arguments go to backend/start.sh (--smtp starts an SMTP server too).
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || missing+=(postgresql)
command -v unzip >/dev/null || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
bash backend/start.sh "$@"
