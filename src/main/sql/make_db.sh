#!/bin/sh
# 由 comp_data.sql 生成 res/raw/comp_data.zip（内含 comp_data.db，user_version 见脚本末尾）
# 用法：sh src/main/sql/make_db.sh   （需要 python3）
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
python3 - "$DIR/comp_data.sql" "$DIR/../res/raw/comp_data.zip" <<'PY'
import os, sqlite3, sys, tempfile, zipfile
sql_path, zip_path = sys.argv[1], sys.argv[2]
tmp = tempfile.mkdtemp()
db_path = os.path.join(tmp, 'comp_data.db')
con = sqlite3.connect(db_path)
con.executescript(open(sql_path, encoding='utf-8').read())
con.commit()
con.execute('VACUUM')
con.close()
os.makedirs(os.path.dirname(zip_path), exist_ok=True)
with zipfile.ZipFile(zip_path, 'w', zipfile.ZIP_DEFLATED) as z:
    info = zipfile.ZipInfo('comp_data.db', date_time=(2014, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    info.external_attr = 0o644 << 16
    z.writestr(info, open(db_path, 'rb').read())
os.remove(db_path)
os.rmdir(tmp)
print('written', os.path.normpath(zip_path))
PY
