#!/usr/bin/env bash
# Quick compile of main sources with javac (no Maven), for development: prints the errors.
# Usage: build/check.sh [grep-pattern-of-files]   (run `mvn -o -q generate-sources` once first)
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/srcs"
exec 9>/tmp/xnotch-javac.lock; flock 9
javac -nowarn -d "$out/classes" -cp "$(cat /tmp/cp.txt):target/classes" -Xmaxerrs 10000 -proc:none @"$out/srcs" > "$out/log" 2>&1
flock -u 9
grep -E "^(src|stubs)/.*error:" "$out/log" | grep -E "${1:-.}" 
echo "total errors: $(grep -c 'error:' "$out/log")  (full log: $out/log)"
