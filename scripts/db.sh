#!/usr/bin/env bash
# Starts the project's private MariaDB on 127.0.0.1:7781 (own data folder, case-insensitive table
# names) and runs scripts/setup.sql. Safe to run when the instance is already up.
#   bash scripts/db.sh          start (installs mariadb-server when missing) and set up
#   bash scripts/db.sh status   exit 0 when the instance answers
#   bash scripts/db.sh stop     stop the instance
# WPS_DB_DIR sets the data folder (default /tmp/wps-mariadb-7781).
cd "$(dirname "$0")/.." || exit 1
PORT=7781
DIR=${WPS_DB_DIR:-/tmp/wps-mariadb-$PORT}
SOCK=$DIR/mysqld.sock
export PATH=$PATH:/usr/sbin:/usr/local/sbin
client() { mariadb --no-defaults --socket="$SOCK" -uroot "$@"; }
up() { mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1; }

case "$1" in
status) up; exit $? ;;
stop) up && mariadb-admin --no-defaults --socket="$SOCK" -uroot shutdown; exit 0 ;;
esac

if ! command -v mariadbd >/dev/null; then
	SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
	$SUDO apt-get update && DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server || exit 1
fi

if ! up; then
	mkdir -p "$DIR"
	if [ ! -d "$DIR/data/mysql" ]; then
		mariadb-install-db --no-defaults --datadir="$DIR/data" --user="$(id -un)" --lower-case-table-names=1 \
			--auth-root-authentication-method=normal --skip-test-db >"$DIR/install.log" 2>&1 \
			|| { cat "$DIR/install.log"; exit 1; }
	fi
	setsid mariadbd --no-defaults --datadir="$DIR/data" --port=$PORT --bind-address=127.0.0.1 \
		--socket="$SOCK" --pid-file="$DIR/mysqld.pid" --log-error="$DIR/error.log" \
		--lower-case-table-names=1 --user="$(id -un)" </dev/null >/dev/null 2>&1 &
	for i in $(seq 60); do up && break; sleep 1; done
	up || { echo "MariaDB did not start; see $DIR/error.log" >&2; exit 1; }
fi

client <scripts/setup.sql
