#!/bin/bash
# Starts the app's backend: PostgreSQL (127.0.0.1:5433, cluster in data/pg,
# or in /tmp/ksu-pg-* when the postgres user can't enter this folder) and parse-server (127.0.0.1:1337/parse).
# Returns at once if it is already up. With --smtp it also starts smtp.js, an SMTP server on 127.0.0.1:3025 (not for tests).
# Needs node/npm and PostgreSQL (Debian: apt-get install -y postgresql). Stop with stop.sh.
set -e
cd "$(dirname "$0")"
HERE=$(pwd)
HEALTH=http://127.0.0.1:1337/parse/health
mkdir -p data

if [ "$1" = --smtp ] && ! (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; then
  [ -d node_modules ] || npm ci --no-audit --no-fund
  setsid node smtp.js >>data/smtp.log 2>&1 < /dev/null & echo $! > data/smtp.pid
fi
curl -sf "$HEALTH" >/dev/null && exit 0

PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
PGHOME=$HERE/data   # cluster in pg/, socket in run/, log postgres.log
AS=()
if [ "$(id -u)" = 0 ]; then   # postgres refuses to run as root
  AS=(runuser -u postgres --)
  runuser -u postgres -- test -x "$PGHOME" || PGHOME=/tmp/ksu-pg-$(echo "$HERE" | md5sum | cut -c1-8)   # folder closed to postgres
fi
echo "$PGHOME" > data/pghome
pg() { (cd / && "${AS[@]}" "$PGBIN/$@"); }
if [ ! -f "$PGHOME/pg/PG_VERSION" ]; then
  mkdir -p "$PGHOME/pg" "$PGHOME/run" && touch "$PGHOME/postgres.log"
  [ ${#AS[@]} = 0 ] || chown postgres "$PGHOME/pg" "$PGHOME/run" "$PGHOME/postgres.log"
  pg initdb -D "$PGHOME/pg" -U postgres --auth=trust -E UTF8 --no-locale >/dev/null
fi
if ! pg pg_ctl -D "$PGHOME/pg" status >/dev/null; then
  pg pg_ctl -D "$PGHOME/pg" -l "$PGHOME/postgres.log" -w \
    -o "-p 5433 -c listen_addresses=127.0.0.1 -k $PGHOME/run" start >/dev/null
fi
psql=(pg psql -h "$PGHOME/run" -p 5433 -U postgres -qtAX)
[ "$("${psql[@]}" -c "select 1 from pg_roles where rolname='ksu'")" = 1 ] || "${psql[@]}" -c "create role ksu login password 'ksu'"
[ "$("${psql[@]}" -c "select 1 from pg_database where datname='ksu'")" = 1 ] || "${psql[@]}" -c "create database ksu owner ksu"

[ -d node_modules ] || npm ci --no-audit --no-fund
setsid node index.js >>data/parse.log 2>&1 < /dev/null & echo $! > data/parse.pid
for _ in $(seq 120); do
  curl -sf "$HEALTH" >/dev/null && exit 0
  kill -0 "$(cat data/parse.pid)" 2>/dev/null || break
  sleep 0.5
done
echo "parse-server did not start; end of backend/data/parse.log:" >&2
tail -30 data/parse.log >&2
exit 1
