#!/bin/sh
# Checks the output of README's start command.
out=$(eval "$(grep '^    mvn' README.md)" 2>&1)
passed=0 failed=0
check() {
    if [ "$(echo "$out" | grep -c "$1")" ${2:--gt} 0 ]; then passed=$((passed + 1)); else failed=$((failed + 1)); echo "failed: $1"; fi
}
check "FeatureRenderer cancelled"
check "ItemRenderer applied"
check "^6.0$"
check "^0.0$"
check "^no value$"
check "failed to parse Molang"
check "^\sat " -eq
echo "$passed passed, $failed failed"
[ $failed = 0 ]
