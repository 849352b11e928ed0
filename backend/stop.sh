#!/bin/bash
# Stops what start.sh started: parse-server, the SMTP server of --smtp, PostgreSQL.
cd "$(dirname "$0")"
for f in data/parse.pid data/smtp.pid; do
  [ -f $f ] && kill "$(cat $f)" 2>/dev/null; rm -f $f
done
if [ -f data/pghome ]; then
  AS=(); [ "$(id -u)" = 0 ] && AS=(runuser -u postgres --)
  PGDATA=$(cat data/pghome)/pg
  (cd / && "${AS[@]}" "$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null 2>&1)
fi
exit 0
