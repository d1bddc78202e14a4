#!/usr/bin/env bash
# Development helper: runs Maven on a private copy of the working tree, so that several
# people can build at once. Usage: build/test.sh NAME [maven args...], e.g.
#   build/test.sh intro -o -q test -Dtest=IntroTest
set -e
name=$1; shift
dir=/tmp/xnotch-build-$name
mkdir -p "$dir"
cd "$(dirname "$0")/.."
rsync -a --delete --exclude target --exclude .git ./ "$dir/"
cd "$dir" && mvn -B "$@"
