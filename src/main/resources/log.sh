#!/bin/sh
# Follows the log of --projectName--.
cd "$(dirname "$0")" || exit 1
tail -f app.log
