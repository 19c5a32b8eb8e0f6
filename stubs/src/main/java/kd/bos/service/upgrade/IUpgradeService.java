package kd.bos.service.upgrade;

/** Stand-in for the platform's kd.bos.service.upgrade.IUpgradeService: a step the upgrade framework runs before a SQL file. */
public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
