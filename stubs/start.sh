#!/usr/bin/env bash
# Starts what the program and its tests need that this machine does not already run:
# MariaDB when it is down, the project's database, and the stand-ins of stubs/ (each in the background, once).
set -u
cd "$(dirname "$0")/.."
mkdir -p target/stubs
if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for _ in $(seq 1 30); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot -e 'CREATE DATABASE IF NOT EXISTS gc_starter DEFAULT CHARACTER SET utf8mb4' || exit 1
stub() { # name port
  if ! (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null; then
    nohup java "stubs/$1.java" "$2" > "target/stubs/$1.log" 2>&1 &
    for _ in $(seq 1 30); do (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && return 0; sleep 1; done
    echo "stand-in $1 did not start"; return 1
  fi
}
stub LicenseServer 18188 || exit 1
# cache commands between nodes: the ActiveMQ broker of Maven Central (run by stubs/AmqBroker.java with its jars from the
# project's dependencies) and a Redis sentinel watching the machine's Redis (for gc.starter.cache.redis.mode SENTINEL)
if ! (exec 3<>/dev/tcp/127.0.0.1/61616) 2>/dev/null; then
  jars=activemq-broker,activemq-client,activemq-openwire-legacy,jakarta.jms-api,jakarta.management.j2ee-api,hawtbuf,slf4j-api
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stubs/amq.cp -DincludeArtifactIds=$jars >/dev/null || exit 1
  CLASSPATH="$(cat target/stubs/amq.cp)" stub AmqBroker 61616 || exit 1
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/26379) 2>/dev/null; then
  printf 'port 26379\nbind 127.0.0.1\nsentinel monitor gc-master 127.0.0.1 6379 1\n' > target/stubs/sentinel.conf
  nohup redis-server target/stubs/sentinel.conf --sentinel > target/stubs/sentinel.log 2>&1 &
  for _ in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/26379) 2>/dev/null && break; sleep 1; done
fi
