#!/bin/sh
# Stops --projectName--.
pid=$(pgrep -f "java -jar --projectName--")
if [ -n "$pid" ]; then
  kill $pid
  echo "stopped --projectName--, pid $pid"
fi
