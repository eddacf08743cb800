#!/usr/bin/env bash
# Stand-in for the app's own backend (which can't be had): compiles stubs/server with javac against Gson into
# target/server-classes and runs it. Usage: stubs/server/run.sh [port]   (default 18080; Ctrl-C stops it)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
GSON="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar}"
OUT="$ROOT/target/server-classes"
mkdir -p "$OUT"
javac -encoding UTF-8 -d "$OUT" -cp "$GSON" $(find "$ROOT/stubs/server/src/main/java" -name '*.java')
exec java -cp "$OUT:$GSON" -Dseed="$ROOT/stubs/server/seed.json" coolchat.server.Server "$@"
