#!/usr/bin/env bash
# Installs with apt-get what is missing and starts, on localhost only, the servers that the
# program and its tests use, with the names of src/main/resources/application.yml:
# PostgreSQL (database tsdb, user ts) and redis-server (port 6379, its password). Safe to run again.
set -e
DB=tsdb; DB_USER=ts; DB_PASS=ts_pass; REDIS_PASS=ts_redis_pass

need=""
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || need="$need postgresql"
command -v redis-server >/dev/null || need="$need redis-server"
if [ -n "$need" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver *main " || pg_createcluster "$ver" main >/dev/null
pg_ctlcluster "$ver" main start 2>/dev/null || pg_ctlcluster "$ver" main status >/dev/null
psql_do() { su postgres -c "psql -p 5432 -tAc \"$1\""; }
for i in $(seq 30); do psql_do "select 1" >/dev/null 2>&1 && break; sleep 1; done
[ "$(psql_do "select 1 from pg_roles where rolname='$DB_USER'")" = 1 ] ||
  psql_do "create user $DB_USER with password '$DB_PASS'"
[ "$(psql_do "select 1 from pg_database where datname='$DB'")" = 1 ] ||
  psql_do "create database $DB owner $DB_USER"

# Ours answers PONG with the password and NOAUTH without it; any other (say, the package's own
# service without a password) is stopped first.
rping() { redis-cli -h 127.0.0.1 -p 6379 --no-auth-warning "$@" ping 2>/dev/null; }
if ! { rping -a "$REDIS_PASS" | grep -qx PONG && rping | grep -q NOAUTH; }; then
  redis-cli -h 127.0.0.1 -p 6379 shutdown nosave >/dev/null 2>&1 || true
  redis-server --bind 127.0.0.1 --port 6379 --requirepass "$REDIS_PASS" --dir /tmp --daemonize yes >/dev/null
  for i in $(seq 30); do rping -a "$REDIS_PASS" | grep -qx PONG && break; sleep 1; done
fi
echo "services: PostgreSQL $ver on localhost:5432 (database $DB), redis-server on localhost:6379"
