-- =============================================================================
-- comp_data.sql —— 随程序发布的数据库 comp_data.db 的表结构与初始数据
--
-- 由 src/main/sql/make_db.sh 生成 src/main/res/raw/comp_data.zip（内含 comp_data.db），
-- 首次启动时 DBHelper.copyDataBase 把它解压到 <外部存储>/zalvono/。
-- DBHelper.onCreate 不建表：这里必须包含 DAO、ORMLite 注解和原生 SQL 用到的每张表，
-- 列名大小写必须与 beans/*.java、beans/param/*Param.java 完全一致。
-- user_version = 9（与 DBHelper.DATABASE_VERSION 相同；1~8 会触发 onUpgrade 删除 T_SYSLOG）。
-- product_name / product_abb_name 存的是 util/AES 加密后的十六进制密文，旁边注释为明文。
-- 所有产品 version = 1，数据更新时服务器下发更高的版本。
--
-- 保险公司 t_company（按 com_order 排序）
--   com_code  com_name                 com_abb_name  com_order
--   RF        瑞丰人寿保险股份有限公司   瑞丰人寿      1
--   DR        德润人寿保险有限公司       德润人寿      2
--   JH        嘉禾人寿保险股份有限公司   嘉禾人寿      3
--   MC        明诚健康保险股份有限公司   明诚健康      4
--
-- 产品类型 t_dict_param（param_type_code = 'product_type_gs'）
--   1 意外险  2 重疾险  3 寿险  4 少儿险（"4" 为少儿，计算器默认 8 岁）  5 养老年金  6 医疗险
--
-- 产品 t_product（全部 version 1；hotSales '是' 的排在前面）
--   code   名称 / 简称                                   类型(标签)  calcType     base_num    feeTable  conditionFormula                 热销
--   RF001  瑞丰安康重大疾病保险 / 瑞丰安康重疾           2           amountToFee  100000      t_fee_rf  age_genderCode_payPeriod         是
--   RF002  瑞丰金色年华年金保险 / 瑞丰金色年华           5           feeToAmount  10000       t_fee_rf  age_genderCode_payment           否
--   RF003  瑞丰附加意外伤害医疗保险 / 瑞丰附加意外医疗   1 (6)       amountToFee  10000       t_fee_rf  occupation                       否  附加险，有条款无案例
--   DR001  德润少儿成长两全保险 / 德润少儿成长           4 (3)       amountToFee  50000       t_fee_dr  age_genderCode_period            是
--   DR002  德润终身寿险 / 德润终身寿                     3           amountToFee  100000      t_fee_dr  genderCode_age_payPeriod         否
--   DR003  德润女性安康疾病保险 / 德润女性安康           2           amountToFee  50000       t_fee_dr  age_genderCode (仅女性)        否
--   DR004  德润综合意外伤害保险 / 德润综合意外           1           amountToFee  formula_no  t_fee_dr  (空)                             否  没有条款（t_clause 无此行）、没有费率
--   JH001  嘉禾福寿定期寿险 / 嘉禾福寿定寿               3           amountToFee  200000      t_fee_jh  age_genderCode_period_payPeriod  是
--   JH002  嘉禾百万医疗保险 / 嘉禾百万医疗               6           amountToFee  formula_m   t_fee_jh  ageGrades_benefitType            否  'amount' 标签 → SpecialFeeActivity
--   JH003  嘉禾小勇士少儿意外伤害保险 / 嘉禾小勇士       4 (1)       feeToAmount  100         t_fee_jh  age_grade                        否
--   MC001  明诚住院津贴医疗保险 / 明诚住院津贴           6           feeToAmount  365         t_fee_mc  age_genderCode                   是
--   MC002  明诚防癌保险 / 明诚防癌                       2           amountToFee  50000       t_fee_mc  (空) → 键 'MC002_'，fee 为 AES 密文  否
--
-- 费率键 = 产品代码 + "_" + conditionFormula 中各项依次替换为所选值（age→年龄数字，genderCode→0 男/1 女），
-- 例如 RF001 30 岁 男 20年交 → 'RF001_30_0_20年交'。计算器默认值：年龄 30（少儿类 8，限制在年龄范围内），
-- 性别 男（DR003 固定女），其余各项取 t_paymode 中该项 id 最小的一行。
-- amountToFee：保额 = base_num × 份数，保费 = fee × 份数；feeToAmount：保额 = fee × 份数，保费 = base_num × 份数。
--
-- 计算示例（1 份，默认选项）
--   RF001 30岁 男 20年交    键 RF001_30_0_20年交            amountToFee  保额 100000  保费 2200（2 份：200000 / 4400；女：2100）
--   RF002 30岁 男 年领      键 RF002_30_0_年领              feeToAmount  保额 36000   保费 10000
--   RF003 1-2类             键 RF003_1-2类                  amountToFee  保额 10000   保费 30（3-4类：60）
--   DR001 8岁 男 至18周岁   键 DR001_8_0_至18周岁           amountToFee  保额 50000   保费 660
--   DR002 30岁 男 20年交    键 DR002_0_30_20年交            amountToFee  保额 100000  保费 2150
--   DR003 30岁 女           键 DR003_30_1                   amountToFee  保额 50000   保费 660
--   JH001 30岁 男 20年 10年交 键 JH001_30_0_20年_10年交     amountToFee  保额 200000  保费 650
--   JH002 0-17岁 有社保     键 JH002_0-17岁_有社保          formula_m    保额 "点击查看"  保费 180（18-40岁 无社保：450）
--   JH003 8岁 基础档        键 JH003_8_基础档               feeToAmount  保额 52000   保费 100
--   MC001 30岁 男           键 MC001_30_0                   feeToAmount  保额 14000   保费 365
--   MC002 （无条件）        键 MC002_                       amountToFee  保额 50000   保费 420
--   DR004 base_num formula_no：列表和详情的计算按钮提示"该产品没有费率"。
-- 费率公式（各表由下方 WITH RECURSIVE 生成全部组合）见各 INSERT 前的注释。
-- =============================================================================

PRAGMA foreign_keys = OFF;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

-- -----------------------------------------------------------------------------
-- 表结构（ORMLite 在 Android 上的类型映射：String→VARCHAR，int→INTEGER，long/DATE_LONG→BIGINT，
-- Date→VARCHAR "yyyy-MM-dd HH:mm:ss.SSSSSS"，generatedId→INTEGER PRIMARY KEY AUTOINCREMENT）
-- -----------------------------------------------------------------------------

-- 保险公司（beans/Company，CompanyParam）
CREATE TABLE t_company (
	com_code     VARCHAR PRIMARY KEY,
	com_name     VARCHAR,
	com_order    INTEGER,
	com_desc     VARCHAR,
	com_abb_name VARCHAR
);
CREATE INDEX idx_company ON t_company (com_code);

-- 数据字典（beans/Dictionary，DictionaryParam）
CREATE TABLE T_DICT_PARAM (
	param_id         VARCHAR PRIMARY KEY,
	param_type_code  VARCHAR,
	param_name       VARCHAR,
	param_value      VARCHAR,
	data_version     VARCHAR,
	remark           VARCHAR,
	status           VARCHAR,
	param_view_order INTEGER
);
CREATE INDEX idx_dictionary ON T_DICT_PARAM (param_id);

-- 字典类型（beans/ParameterType，ParameterTypeParam）
CREATE TABLE T_DICT_PARAM_CATEGORY (
	type_code VARCHAR PRIMARY KEY,
	type_name VARCHAR,
	remark    VARCHAR
);
CREATE INDEX idx_parametertype ON T_DICT_PARAM_CATEGORY (type_code);

-- 保险产品（beans/Product，ProductParam）：名称与简称为 AES 密文
CREATE TABLE t_product (
	_id               INTEGER PRIMARY KEY AUTOINCREMENT,
	product_code      VARCHAR,
	product_name      VARCHAR,
	product_abb_name  VARCHAR,
	owner_com         VARCHAR,
	product_type_code VARCHAR,
	sales_status      VARCHAR,
	liability         VARCHAR,
	other_liability   VARCHAR,
	product_character VARCHAR,
	product_case      VARCHAR,
	population        VARCHAR,
	compensate        VARCHAR,
	version           INTEGER,
	status            INTEGER,
	create_time       BIGINT,
	last_modify_time  BIGINT,
	base_num          VARCHAR,
	hit_num           INTEGER,
	calcType          VARCHAR,
	feeTable          VARCHAR,
	hotSales          VARCHAR,
	conditionFormula  VARCHAR,
	main              VARCHAR
);
CREATE INDEX idx_product ON t_product (product_code);

-- 产品标签（beans/ProductTag，ProductTagParam）：set_type 'product_type'（附加类型）或 'amount'（特殊费率表）
CREATE TABLE t_product_tag (
	id           VARCHAR PRIMARY KEY,
	product_code VARCHAR,
	set_type     VARCHAR,
	set_values   VARCHAR
);
CREATE INDEX idx_product_tag ON t_product_tag (product_code);

-- 投保条件（beans/PayMode，PayModeParam）
CREATE TABLE t_paymode (
	id           INTEGER PRIMARY KEY AUTOINCREMENT,
	product_code VARCHAR,
	modeType     VARCHAR,
	modeValue    VARCHAR
);
CREATE INDEX idx_paymode ON t_paymode (product_code);

-- 条款与案例（beans/Clause，ClauseParam）：明文
CREATE TABLE t_clause (
	product_code   VARCHAR PRIMARY KEY,
	product_name   VARCHAR,
	product_clause VARCHAR,
	product_case   VARCHAR
);
CREATE INDEX idx_clause ON t_clause (product_code);

-- 收藏（beans/Favorites，FavoritesParam）
CREATE TABLE T_FAVORITES (
	id         INTEGER PRIMARY KEY AUTOINCREMENT,
	product_id VARCHAR,
	user_id    BIGINT,
	status     INTEGER,
	date_time  VARCHAR
);
CREATE INDEX idx_favorites ON T_FAVORITES (product_id);

-- 搜索历史（beans/SearchHistory，SearchHistoryParam）
CREATE TABLE T_SEARCH_HISTORY (
	keyword_id       INTEGER PRIMARY KEY AUTOINCREMENT,
	user_id          VARCHAR,
	keyword          VARCHAR,
	search_frequency INTEGER,
	date_time        VARCHAR
);
CREATE INDEX idx_searchhistory ON T_SEARCH_HISTORY (keyword);

-- 对比历史（beans/CompareHistory，CompareHistoryParam）：create_date 为 yyyy.MM.dd
CREATE TABLE t_compare_history (
	_id               INTEGER PRIMARY KEY AUTOINCREMENT,
	product_codes     VARCHAR,
	product_names     VARCHAR,
	product_companies VARCHAR,
	sex               INTEGER,
	age               INTEGER,
	create_date       VARCHAR
);
CREATE INDEX idx_compare_history ON t_compare_history (create_date);

-- 本地日志（beans/SysLog，SysLogParam；注解未建索引）
CREATE TABLE T_SYSLOG (
	id          INTEGER PRIMARY KEY AUTOINCREMENT,
	user_id     VARCHAR,
	type_code   VARCHAR,
	log_content VARCHAR,
	record_time BIGINT
);

-- 用户（beans/User；valid、create_time、use_times 见 UserParam）
CREATE TABLE T_USER (
	user_id      VARCHAR PRIMARY KEY,
	user_account VARCHAR,
	password     VARCHAR,
	valid        VARCHAR,
	create_time  VARCHAR,
	use_times    INTEGER
);
CREATE INDEX idx_user ON T_USER (user_id);

-- 费率表：由 t_product.feeTable 指名，列见 FeeColumnParam；每家公司一张
CREATE TABLE t_fee_rf (product_code VARCHAR, condition_formula VARCHAR, fee VARCHAR, company_code VARCHAR);
CREATE INDEX idx_fee_rf ON t_fee_rf (product_code, condition_formula);
CREATE TABLE t_fee_dr (product_code VARCHAR, condition_formula VARCHAR, fee VARCHAR, company_code VARCHAR);
CREATE INDEX idx_fee_dr ON t_fee_dr (product_code, condition_formula);
CREATE TABLE t_fee_jh (product_code VARCHAR, condition_formula VARCHAR, fee VARCHAR, company_code VARCHAR);
CREATE INDEX idx_fee_jh ON t_fee_jh (product_code, condition_formula);
CREATE TABLE t_fee_mc (product_code VARCHAR, condition_formula VARCHAR, fee VARCHAR, company_code VARCHAR);
CREATE INDEX idx_fee_mc ON t_fee_mc (product_code, condition_formula);

-- -----------------------------------------------------------------------------
-- 数据
-- -----------------------------------------------------------------------------

INSERT INTO t_company (com_code, com_name, com_order, com_desc, com_abb_name) VALUES
	('RF', '瑞丰人寿保险股份有限公司', 1, '全国性人寿保险公司，经营重疾、年金与意外保险。', '瑞丰人寿'),
	('DR', '德润人寿保险有限公司',     2, '专注少儿与家庭保障的人寿保险公司。',           '德润人寿'),
	('JH', '嘉禾人寿保险股份有限公司', 3, '经营定期寿险、医疗与少儿意外保险。',           '嘉禾人寿'),
	('MC', '明诚健康保险股份有限公司', 4, '专业健康保险公司。',                           '明诚健康');

INSERT INTO T_DICT_PARAM (param_id, param_type_code, param_name, param_value, data_version, remark, status, param_view_order) VALUES
	('product_type_gs_1', 'product_type_gs', '意外险',   '1', '1', NULL, '1', 1),
	('product_type_gs_2', 'product_type_gs', '重疾险',   '2', '1', NULL, '1', 2),
	('product_type_gs_3', 'product_type_gs', '寿险',     '3', '1', NULL, '1', 3),
	('product_type_gs_4', 'product_type_gs', '少儿险',   '4', '1', '少儿类产品', '1', 4),
	('product_type_gs_5', 'product_type_gs', '养老年金', '5', '1', NULL, '1', 5),
	('product_type_gs_6', 'product_type_gs', '医疗险',   '6', '1', NULL, '1', 6),
	('population_1',      'population',      '成人',     '1', '1', NULL, '1', 1),
	('population_2',      'population',      '少儿',     '2', '1', NULL, '1', 2),
	('population_3',      'population',      '女性',     '3', '1', NULL, '1', 3);

-- 产品：create_time 1356998400000 = 2013-01-01，last_modify_time 1388534400000 = 2014-01-01
-- 文本中的 \n 是字面的反斜杠加 n，详情页把它换成换行
INSERT INTO t_product (product_code, product_name, product_abb_name, owner_com, product_type_code, sales_status,
	liability, other_liability, product_character, product_case, population, compensate, version, status,
	create_time, last_modify_time, base_num, hit_num, calcType, feeTable, hotSales, conditionFormula, main) VALUES
	('RF001', '0750342D421AF566E2B2998D0A405E40A3673CA6481B8D26C434EF92425223BE' /* 瑞丰安康重大疾病保险 */, '15DDA2C609E0E1751A4A4A990CEF5B6DA5DF9E902A05C1AF3D28406AC54B32DF' /* 瑞丰安康重疾 */, 'RF', '2', '在售',
	 '重大疾病保险金：确诊合同约定的重大疾病，按基本保额给付。\n身故保险金：按基本保额给付。',
	 '投保前已患疾病、故意犯罪等情形不承担保险责任。',
	 '保障40种重大疾病\n终身保障，交费期灵活',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, '100000', 0,
	 'amountToFee', 't_fee_rf', '是', 'age_genderCode_payPeriod', '是'),
	('RF002', '6F57EE57B74F4E4A845E7475C7BA7EC4CA4C8F9AE6FC1ECF5476B2E4DD7B119F' /* 瑞丰金色年华年金保险 */, '6F57EE57B74F4E4A845E7475C7BA7EC4C7CB35F06AB8138720625D6DB7B57B49' /* 瑞丰金色年华 */, 'RF', '5', '在售',
	 '养老年金：自60周岁起按年或按月领取。\n身故保险金：返还已交保费。',
	 '投保后两年内自杀不承担身故责任。',
	 '保证领取20年\n可选年领或月领',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, '10000', 0,
	 'feeToAmount', 't_fee_rf', '否', 'age_genderCode_payment', '是'),
	('RF003', 'C8A21D7E3D8E98B89F7751795B5DF268B6B443ABD4BD5FB83DF7662FFBAEDF0B4195617172375BBC7DB3DDEDF10E8AA4' /* 瑞丰附加意外伤害医疗保险 */, 'C8A21D7E3D8E98B89F7751795B5DF268F5299343EED6290A3212684FF315C08E' /* 瑞丰附加意外医疗 */, 'RF', '1', '在售',
	 '意外医疗保险金：因意外伤害发生的合理医疗费用，扣除100元免赔额后按80%给付。',
	 '非意外导致的医疗费用不承担保险责任。',
	 '附加险，须随主险投保\n按职业类别定价',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, '10000', 0,
	 'amountToFee', 't_fee_rf', '否', 'occupation', '否'),
	('DR001', '3E2941A167990020291B046519ECF2E15EBC5219ED6A22BF3FD068297BEF3411' /* 德润少儿成长两全保险 */, '3E2941A167990020291B046519ECF2E14A61933003EEAAC033473D9F87C26F54' /* 德润少儿成长 */, 'DR', '4', '在售',
	 '满期保险金：保险期满按基本保额给付。\n身故保险金：按已交保费给付。',
	 '投保时已患疾病不承担保险责任。',
	 '教育金与保障兼顾\n可选保至18或25周岁',
	 NULL, 'population_2', '被保险人', 1, 1, 1356998400000, 1388534400000, '50000', 0,
	 'amountToFee', 't_fee_dr', '是', 'age_genderCode_period', '是'),
	('DR002', '58DE7F28EB60FD3B287D21708229E4F8F9EE46F6CEECA9C8B2321A7AEE81EEDF' /* 德润终身寿险 */, 'EBDBD85854054C443D3180F887396166' /* 德润终身寿 */, 'DR', '3', '在售',
	 '身故或全残保险金：按基本保额给付。',
	 '故意犯罪、酒后驾驶等情形不承担保险责任。',
	 '终身保障\n保额可传承',
	 NULL, 'population_1', '受益人', 1, 1, 1356998400000, 1388534400000, '100000', 0,
	 'amountToFee', 't_fee_dr', '否', 'genderCode_age_payPeriod', '是'),
	('DR003', 'A2A6E943954FBB2385BDBF606F8B32C937E41CB0D8C02B9520ACAF6A3EA616FF' /* 德润女性安康疾病保险 */, 'A2A6E943954FBB2385BDBF606F8B32C98C4C779FCE7067BE149CA05E39E6821A' /* 德润女性安康 */, 'DR', '2', '在售',
	 '女性特定疾病保险金：确诊合同约定的女性特定疾病，按基本保额给付。',
	 '等待期90天内确诊的疾病不承担保险责任。',
	 '专为女性设计\n保障乳腺癌、宫颈癌等特定疾病',
	 NULL, 'population_3', '被保险人', 1, 1, 1356998400000, 1388534400000, '50000', 0,
	 'amountToFee', 't_fee_dr', '否', 'age_genderCode', '是'),
	('DR004', '8DAB9CFCA3F532D9E216EE58965ADD33A227C0207D1476192F62FB877DDBA547' /* 德润综合意外伤害保险 */, '8DAB9CFCA3F532D9E216EE58965ADD33D24D61A84046CAD59A3321FFCCF3CA7E' /* 德润综合意外 */, 'DR', '1', '在售',
	 '意外身故、伤残保险金：按基本保额给付。',
	 '高风险运动不承担保险责任。',
	 '一年期综合意外保障',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, 'formula_no', 0,
	 'amountToFee', 't_fee_dr', '否', '', '是'),
	('JH001', 'AA75F73FF85280BBDAEAAA542FC4D5DA3F2DF79A0F6892F78C0577736EA566AF' /* 嘉禾福寿定期寿险 */, '9C163C597EF595EB657CD3FF4DEE0690EB4A80453CE9EEC3A2AF74222F250FAA' /* 嘉禾福寿定寿 */, 'JH', '3', '在售',
	 '身故或全残保险金：保险期间内按基本保额给付。',
	 '投保后两年内自杀不承担保险责任。',
	 '高杠杆定期保障\n可选保障20年或30年',
	 NULL, 'population_1', '受益人', 1, 1, 1356998400000, 1388534400000, '200000', 0,
	 'amountToFee', 't_fee_jh', '是', 'age_genderCode_period_payPeriod', '是'),
	('JH002', 'CAA539352F088B33A07A7C23170993F832DA98982F7852C2282B2C7B480F8E0D' /* 嘉禾百万医疗保险 */, 'CAA539352F088B33A07A7C23170993F8A793E588AC0F32A1D42A00232D260B15' /* 嘉禾百万医疗 */, 'JH', '6', '在售',
	 '一般医疗保险金与重大疾病医疗保险金，按计划限额给付。',
	 '既往症不承担保险责任。',
	 '保额按计划见特殊费率表\n有无社保费率不同',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, 'formula_m', 0,
	 'amountToFee', 't_fee_jh', '否', 'ageGrades_benefitType', '是'),
	('JH003', 'A2C0087409C2BA4294E087B7C2A0B7F3F252F37575AFB01552CE6723E4E8D6AE9EA2DA5962FD6DBCAFB9650F810C10F9' /* 嘉禾小勇士少儿意外伤害保险 */, '2A328C4F7FDD9A2D940C774392430C71' /* 嘉禾小勇士 */, 'JH', '4', '在售',
	 '意外身故、伤残保险金：按基本保额给付。\n意外医疗保险金：按实际费用给付。',
	 '故意伤害不承担保险责任。',
	 '少儿专属意外保障\n基础档与升级档可选',
	 NULL, 'population_2', '被保险人', 1, 1, 1356998400000, 1388534400000, '100', 0,
	 'feeToAmount', 't_fee_jh', '否', 'age_grade', '是'),
	('MC001', '3B5C3B0BC6DAF6A4DFEE018704630A40CE42C4A80992FE13D9077262F7F44CD4' /* 明诚住院津贴医疗保险 */, '3B5C3B0BC6DAF6A4DFEE018704630A40BC864856D81DC96F0812E8651CCE3D9E' /* 明诚住院津贴 */, 'MC', '6', '在售',
	 '住院津贴保险金：住院期间按日给付。',
	 '等待期30天内住院不承担保险责任。',
	 '住院按天补贴',
	 NULL, 'population_1', '被保险人', 1, 1, 1356998400000, 1388534400000, '365', 0,
	 'feeToAmount', 't_fee_mc', '是', 'age_genderCode', '是'),
	('MC002', '2328885F411AA8ED1EECA172DF1A42F2F9EE46F6CEECA9C8B2321A7AEE81EEDF' /* 明诚防癌保险 */, '05A3B5AFBB24CE901ADE44FB94EFCDD3' /* 明诚防癌 */, 'MC', '2', '在售',
	 '恶性肿瘤保险金：初次确诊恶性肿瘤，按基本保额给付。',
	 '等待期90天内确诊的不承担保险责任。',
	 '专项防癌保障',
	 NULL, NULL, '被保险人', 1, 1, 1356998400000, 1388534400000, '50000', 0,
	 'amountToFee', 't_fee_mc', '否', '', '是');

-- 产品标签：'product_type' 给产品添加类型；'amount' 为 JH002 的特殊费率表（第一行为表头，逗号分隔）
-- id 为文本且按 id 排序，所以位数相同
INSERT INTO t_product_tag (id, product_code, set_type, set_values) VALUES
	('0001', 'RF003', 'product_type', '6'),
	('0002', 'DR001', 'product_type', '3'),
	('0003', 'JH003', 'product_type', '1'),
	('0101', 'JH002', 'amount', '保障项目,计划一,计划二,计划三'),
	('0102', 'JH002', 'amount', '一般医疗保险金,100万,200万,300万'),
	('0103', 'JH002', 'amount', '重大疾病医疗保险金,100万,200万,600万'),
	('0104', 'JH002', 'amount', '年免赔额,1万,1万,0.5万');

-- 投保条件：同一产品同一类型按 id 排序，第一行是计算器的默认选项
-- ageLeft/ageRight 可带“天”，此时计算器从 0 岁起；genderCode 0 男 1 女 2 男女均可
INSERT INTO t_paymode (id, product_code, modeType, modeValue) VALUES
	(1,  'RF001', 'ageLeft',    '28天'),
	(2,  'RF001', 'ageRight',   '60周岁'),
	(3,  'RF001', 'genderCode', '2'),
	(4,  'RF001', 'payPeriod',  '20年交'),
	(5,  'RF001', 'payPeriod',  '10年交'),
	(6,  'RF001', 'payPeriod',  '趸交'),
	(7,  'RF001', 'period',     '终身'),

	(11, 'RF002', 'ageLeft',    '18周岁'),
	(12, 'RF002', 'ageRight',   '55周岁'),
	(13, 'RF002', 'genderCode', '2'),
	(14, 'RF002', 'payment',    '年领'),
	(15, 'RF002', 'payment',    '月领'),
	(16, 'RF002', 'payPeriod',  '10年交'),

	(21, 'RF003', 'ageLeft',    '16周岁'),
	(22, 'RF003', 'ageRight',   '65周岁'),
	(23, 'RF003', 'genderCode', '2'),
	(24, 'RF003', 'occupation', '1-2类'),
	(25, 'RF003', 'occupation', '3-4类'),
	(26, 'RF003', 'period',     '1年'),

	(31, 'DR001', 'ageLeft',    '30天'),
	(32, 'DR001', 'ageRight',   '17周岁'),
	(33, 'DR001', 'genderCode', '2'),
	(34, 'DR001', 'period',     '至18周岁'),
	(35, 'DR001', 'period',     '至25周岁'),
	(36, 'DR001', 'payPeriod',  '10年交'),

	(41, 'DR002', 'ageLeft',    '18周岁'),
	(42, 'DR002', 'ageRight',   '60周岁'),
	(43, 'DR002', 'genderCode', '2'),
	(44, 'DR002', 'payPeriod',  '20年交'),
	(45, 'DR002', 'payPeriod',  '30年交'),
	(46, 'DR002', 'period',     '终身'),

	(51, 'DR003', 'ageLeft',    '18周岁'),
	(52, 'DR003', 'ageRight',   '50周岁'),
	(53, 'DR003', 'genderCode', '1'),
	(54, 'DR003', 'period',     '20年'),

	(61, 'DR004', 'ageLeft',    '18周岁'),
	(62, 'DR004', 'ageRight',   '65周岁'),
	(63, 'DR004', 'genderCode', '2'),
	(64, 'DR004', 'occupation', '1-3类'),
	(65, 'DR004', 'period',     '1年'),

	(71, 'JH001', 'ageLeft',    '18周岁'),
	(72, 'JH001', 'ageRight',   '55周岁'),
	(73, 'JH001', 'genderCode', '2'),
	(74, 'JH001', 'period',     '20年'),
	(75, 'JH001', 'period',     '30年'),
	(76, 'JH001', 'payPeriod',  '10年交'),
	(77, 'JH001', 'payPeriod',  '20年交'),

	(81, 'JH002', 'ageLeft',    '30天'),
	(82, 'JH002', 'ageRight',   '60周岁'),
	(83, 'JH002', 'genderCode', '2'),
	(84, 'JH002', 'ageGrades',  '0-17岁'),
	(85, 'JH002', 'ageGrades',  '18-40岁'),
	(86, 'JH002', 'ageGrades',  '41-60岁'),
	(87, 'JH002', 'benefitType','有社保'),
	(88, 'JH002', 'benefitType','无社保'),
	(89, 'JH002', 'period',     '1年'),

	(91, 'JH003', 'ageLeft',    '28天'),
	(92, 'JH003', 'ageRight',   '17周岁'),
	(93, 'JH003', 'genderCode', '2'),
	(94, 'JH003', 'grade',      '基础档'),
	(95, 'JH003', 'grade',      '升级档'),
	(96, 'JH003', 'period',     '1年'),

	(101, 'MC001', 'ageLeft',    '18周岁'),
	(102, 'MC001', 'ageRight',   '60周岁'),
	(103, 'MC001', 'genderCode', '2'),
	(104, 'MC001', 'period',     '1年'),

	(111, 'MC002', 'ageLeft',    '18周岁'),
	(112, 'MC002', 'ageRight',   '65周岁'),
	(113, 'MC002', 'genderCode', '2'),
	(114, 'MC002', 'period',     '1年');

-- 费率（fee 为每份的金额；amountToFee 为保费，feeToAmount 为保额）
-- RF001 age 0..60, g 0/1: 20年交 1000+40*age-100*g；10年交 1800+70*age-150*g；趸交 15000+600*age-1000*g
INSERT INTO t_fee_rf (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 0 UNION ALL SELECT a + 1 FROM age WHERE a < 60),
	sex(g) AS (VALUES (0), (1)),
	pp(v, base, per_age, female) AS (VALUES ('20年交', 1000, 40, 100), ('10年交', 1800, 70, 150), ('趸交', 15000, 600, 1000))
SELECT 'RF001', 'RF001_' || a || '_' || g || '_' || v, CAST(base + per_age * a - female * g AS TEXT), 'RF'
FROM age, sex, pp;

-- RF002 age 18..55, g 0/1（保额）: 年领 60000-800*age+2000*g；月领 59000-800*age+2000*g
INSERT INTO t_fee_rf (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 18 UNION ALL SELECT a + 1 FROM age WHERE a < 55),
	sex(g) AS (VALUES (0), (1)),
	pay(v, base) AS (VALUES ('年领', 60000), ('月领', 59000))
SELECT 'RF002', 'RF002_' || a || '_' || g || '_' || v, CAST(base - 800 * a + 2000 * g AS TEXT), 'RF'
FROM age, sex, pay;

-- RF003 只按职业类别
INSERT INTO t_fee_rf (product_code, condition_formula, fee, company_code) VALUES
	('RF003', 'RF003_1-2类', '30', 'RF'),
	('RF003', 'RF003_3-4类', '60', 'RF');

-- DR001 age 0..17, g 0/1: 500+20*age-20*g，至25周岁另加200
INSERT INTO t_fee_dr (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 0 UNION ALL SELECT a + 1 FROM age WHERE a < 17),
	sex(g) AS (VALUES (0), (1)),
	period(v, extra) AS (VALUES ('至18周岁', 0), ('至25周岁', 200))
SELECT 'DR001', 'DR001_' || a || '_' || g || '_' || v, CAST(500 + 20 * a - 20 * g + extra AS TEXT), 'DR'
FROM age, sex, period;

-- DR002（公式性别在前）g 0/1, age 18..60: 20年交 800+45*age-80*g；30年交 600+35*age-80*g
INSERT INTO t_fee_dr (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 18 UNION ALL SELECT a + 1 FROM age WHERE a < 60),
	sex(g) AS (VALUES (0), (1)),
	pp(v, base, per_age) AS (VALUES ('20年交', 800, 45), ('30年交', 600, 35))
SELECT 'DR002', 'DR002_' || g || '_' || a || '_' || v, CAST(base + per_age * a - 80 * g AS TEXT), 'DR'
FROM age, sex, pp;

-- DR003 仅女性（genderCode 1），age 18..50: 300+12*age
INSERT INTO t_fee_dr (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 18 UNION ALL SELECT a + 1 FROM age WHERE a < 50)
SELECT 'DR003', 'DR003_' || a || '_1', CAST(300 + 12 * a AS TEXT), 'DR'
FROM age;

-- DR004 为 formula_no，没有费率行

-- JH001 age 18..55, g 0/1: 200+10*age-40*g，30年另加100，10年交另加150
INSERT INTO t_fee_jh (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 18 UNION ALL SELECT a + 1 FROM age WHERE a < 55),
	sex(g) AS (VALUES (0), (1)),
	period(p, p_extra) AS (VALUES ('20年', 0), ('30年', 100)),
	pp(v, pp_extra) AS (VALUES ('10年交', 150), ('20年交', 0))
SELECT 'JH001', 'JH001_' || a || '_' || g || '_' || p || '_' || v, CAST(200 + 10 * a - 40 * g + p_extra + pp_extra AS TEXT), 'JH'
FROM age, sex, period, pp;

-- JH002 按年龄阶段与责任类型（保额见 'amount' 标签）
INSERT INTO t_fee_jh (product_code, condition_formula, fee, company_code) VALUES
	('JH002', 'JH002_0-17岁_有社保',  '180', 'JH'),
	('JH002', 'JH002_0-17岁_无社保',  '300', 'JH'),
	('JH002', 'JH002_18-40岁_有社保', '260', 'JH'),
	('JH002', 'JH002_18-40岁_无社保', '450', 'JH'),
	('JH002', 'JH002_41-60岁_有社保', '520', 'JH'),
	('JH002', 'JH002_41-60岁_无社保', '900', 'JH');

-- JH003 age 0..17（保额）: 基础档 60000-1000*age；升级档 120000-2000*age
INSERT INTO t_fee_jh (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 0 UNION ALL SELECT a + 1 FROM age WHERE a < 17),
	grade(v, base, per_age) AS (VALUES ('基础档', 60000, 1000), ('升级档', 120000, 2000))
SELECT 'JH003', 'JH003_' || a || '_' || v, CAST(base - per_age * a AS TEXT), 'JH'
FROM age, grade;

-- MC001 age 18..60, g 0/1（保额）: 20000-200*age+1000*g
INSERT INTO t_fee_mc (product_code, condition_formula, fee, company_code)
WITH RECURSIVE age(a) AS (SELECT 18 UNION ALL SELECT a + 1 FROM age WHERE a < 60),
	sex(g) AS (VALUES (0), (1))
SELECT 'MC001', 'MC001_' || a || '_' || g, CAST(20000 - 200 * a + 1000 * g AS TEXT), 'MC'
FROM age, sex;

-- MC002 没有条件公式，键为 'MC002_'；fee 以 AES 密文存放（getFee 能解密时先解密）
INSERT INTO t_fee_mc (product_code, condition_formula, fee, company_code) VALUES
	('MC002', 'MC002_', '80F1E1C7070EAA8226525A2500EEB442' /* 420 */, 'MC');

-- 条款与案例（明文；条款为 HTML，案例中的 \n 为字面反斜杠加 n）
-- DR004 没有条款行；RF003 有条款无案例
INSERT INTO t_clause (product_code, product_name, product_clause, product_case) VALUES
	('RF001', '瑞丰安康重大疾病保险',
	 '<h3>瑞丰安康重大疾病保险条款</h3><p>第一条 保险责任：被保险人初次确诊本合同约定的重大疾病，本公司按基本保额给付重大疾病保险金。</p><p>第二条 责任免除：投保前已患疾病。</p>',
	 '张先生30岁投保10万元，20年交，年交保费2200元。\n第8年确诊急性心肌梗塞，获赔10万元，此后保费豁免。'),
	('RF002', '瑞丰金色年华年金保险',
	 '<h3>瑞丰金色年华年金保险条款</h3><p>第一条 养老年金：自60周岁后的首个保单周年日起按约定方式领取。</p>',
	 '李女士30岁每年交费1万元，交10年。\n60周岁起每年领取养老年金。'),
	('RF003', '瑞丰附加意外伤害医疗保险',
	 '<h3>瑞丰附加意外伤害医疗保险条款</h3><p>第一条 意外医疗：扣除100元免赔额后按80%给付。</p>',
	 NULL),
	('DR001', '德润少儿成长两全保险',
	 '<h3>德润少儿成长两全保险条款</h3><p>第一条 满期保险金：保险期满按基本保额给付。</p>',
	 '王小朋友8岁投保5万元，保至18周岁。\n满期领取5万元教育金。'),
	('DR002', '德润终身寿险',
	 '<h3>德润终身寿险条款</h3><p>第一条 身故或全残保险金：按基本保额给付。</p>',
	 '赵先生30岁投保10万元，20年交。\n身故后受益人领取10万元。'),
	('DR003', '德润女性安康疾病保险',
	 '<h3>德润女性安康疾病保险条款</h3><p>第一条 女性特定疾病保险金：按基本保额给付。</p>',
	 '陈女士30岁投保5万元。\n第5年确诊原位癌，获赔5万元。'),
	('JH001', '嘉禾福寿定期寿险',
	 '<h3>嘉禾福寿定期寿险条款</h3><p>第一条 身故或全残保险金：保险期间内按基本保额给付。</p>',
	 '周先生30岁投保20万元，保20年，10年交清。\n第12年意外身故，家人获赔20万元。'),
	('JH002', '嘉禾百万医疗保险',
	 '<h3>嘉禾百万医疗保险条款</h3><p>第一条 一般医疗保险金与重大疾病医疗保险金按所选计划限额给付。</p>',
	 '吴先生35岁有社保，年交260元。\n住院花费15万元，扣除免赔额后获赔14万元。'),
	('JH003', '嘉禾小勇士少儿意外伤害保险',
	 '<h3>嘉禾小勇士少儿意外伤害保险条款</h3><p>第一条 意外身故、伤残保险金：按基本保额给付。</p>',
	 '孙小朋友8岁投保基础档，保费100元。\n玩耍时骨折，获赔医疗费用。'),
	('MC001', '明诚住院津贴医疗保险',
	 '<h3>明诚住院津贴医疗保险条款</h3><p>第一条 住院津贴保险金：住院期间按日给付。</p>',
	 '刘先生30岁投保，住院10天。\n按日领取住院津贴。'),
	('MC002', '明诚防癌保险',
	 '<h3>明诚防癌保险条款</h3><p>第一条 恶性肿瘤保险金：初次确诊恶性肿瘤，按基本保额给付。</p>',
	 '郑女士投保5万元，年交420元。\n第3年确诊恶性肿瘤，获赔5万元。');

-- T_FAVORITES、T_SEARCH_HISTORY、t_compare_history、T_SYSLOG、T_USER 首次安装时为空；
-- T_DICT_PARAM_CATEGORY 也为空（ParameterTypeDaoImpl 没有调用者）

PRAGMA user_version = 9;
