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
stub() { # name port [args]
  if ! (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null; then
    nohup java "stubs/$1.java" "${@:2}" > "target/stubs/$1.log" 2>&1 &
    for _ in $(seq 1 30); do (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && return 0; sleep 1; done
    echo "stand-in $1 did not start"; return 1
  fi
}
stub LicenseServer 18188 || exit 1
# the SMS gateway stand-in, with the secretId/secretKey pair of gc.starter.sms.yi-dun in application.yml
stub YiDunSms 18189 gc-starter-sms-id gc-starter-sms-secret || exit 1
# SMTP: GreenMail (served package from Maven Central), SMTP on 3025 and POP3 on 3110, any password accepted
if ! (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null; then
  gm=target/stubs/greenmail-standalone-1.6.15.jar
  [ -f "$gm" ] || mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory=target/stubs || exit 1
  nohup java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.pop3 -Dgreenmail.auth.disabled -jar "$gm" > target/stubs/greenmail.log 2>&1 &
  for _ in $(seq 1 30); do (exec 3<>/dev/tcp/127.0.0.1/3025) 2>/dev/null && break; sleep 1; done
fi
