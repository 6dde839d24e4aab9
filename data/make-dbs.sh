#!/bin/sh
# Rebuild the sample asset databases from data/*.sql:
#   src/main/assets/stream3.db.1, server2.db.1, user2.db.1
# Needs the sqlite3 command line tool (apt-get install -y sqlite3).
set -e
cd "$(dirname "$0")/.."
out=src/main/assets
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$out"
for db in stream3 server2 user2; do
    sqlite3 -bail "$tmp/$db" < "data/$db.sql"
    sqlite3 "$tmp/$db" 'PRAGMA integrity_check;' | grep -qx ok
    mv -f "$tmp/$db" "$out/$db.db.1"
done
ls -l "$out"
