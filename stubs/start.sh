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
stub() { # name port [java options]
  if ! (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null; then
    nohup java "${@:3}" "stubs/$1.java" "$2" > "target/stubs/$1.log" 2>&1 &
    for _ in $(seq 1 30); do (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && return 0; sleep 1; done
    echo "stand-in $1 did not start"; return 1
  fi
}
stub LicenseServer 18188 || exit 1
stub CasServer 18190 || exit 1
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
# The S3 server of the MinIO plugin (gc.starter.oss.minio): npm's s3rver (a served package, not a stand-in) on 9090.
if ! (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null; then
  [ -x target/stubs/s3rver/node_modules/.bin/s3rver ] || npm install --prefix target/stubs/s3rver --no-audit --no-fund s3rver@3.7.1 >/dev/null || exit 1
  nohup target/stubs/s3rver/node_modules/.bin/s3rver -d target/stubs/s3 -a 127.0.0.1 -p 9090 --silent > target/stubs/s3rver.log 2>&1 &
  for _ in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null && break; sleep 1; done
fi
# the xxl-job admin stand-in uses registry jars of the build: xxl-job-core's executor client (with gson), the MariaDB
# driver and Quartz's cron; it keeps its tables in the database SPRING_DATASOURCE_URL names (default gc_starter)
[ -s target/stubs/xxl-job-admin.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stubs/xxl-job-admin.classpath \
  -DincludeArtifactIds=xxl-job-core,gson,mariadb-java-client,quartz,slf4j-api || exit 1
stub XxlJobAdmin 18191 -cp "$(cat target/stubs/xxl-job-admin.classpath)" || exit 1
# the YiDun SMS gateway stand-in, with the secretId/secretKey pair of gc.starter.sms.yi-dun in application.yml
stub YiDunSms 18189 -Dyidun.secretId=gc-starter-sms-id -Dyidun.secretKey=gc-starter-sms-secret || exit 1
# SMTP: GreenMail (served package from Maven Central), SMTP on 3025 and POP3 on 3110, any password accepted
if ! (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; then
  gm=target/stubs/greenmail-standalone-1.6.15.jar
  [ -f "$gm" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/stubs || exit 1
  nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.auth.disabled -jar "$gm" > target/stubs/greenmail.log 2>&1 &
  for _ in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null && break; sleep 1; done
fi
