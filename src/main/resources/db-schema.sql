-- Tables the module's SQL reads and writes (H2, created on first use of kd.bos.db.DB).
create table if not exists t_bas_mainpagelayout (fid bigint primary key, ftype varchar);
create table if not exists t_bas_cardconfig (fid bigint primary key, fmainpageid bigint, ftype varchar, fconfig varchar);
create table if not exists t_bas_usermarkedmenus (fappid varchar(36), fmenuid varchar(36));
create table if not exists t_bas_printtplinfo (fprinttplid varchar, fnumber varchar);
create table if not exists t_bas_printtplinfo_l (fpkid varchar primary key, fid varchar, flocaleid varchar, fname varchar, fdata varchar);
create table if not exists t_bas_filepathmapping (fpath varchar, ffileid varchar);
