#!/bin/sh
# Stops --projectName-- when it runs, then starts it again from this folder (settings in ./config).
cd "$(dirname "$0")" || exit 1
pid=$(pgrep -f "java -jar --projectName--")
if [ -n "$pid" ]; then
  kill $pid
  while kill -0 $pid 2>/dev/null; do sleep 1; done
fi
nohup java -jar --projectName-- > app.log 2>&1 &
echo "started --projectName--, pid $!"
