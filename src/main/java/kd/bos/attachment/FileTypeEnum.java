/*
 * Three file kinds, each carrying a fixed integer code: 1, 2, 3.
 */
package kd.bos.attachment;

/**
 * 文件类型
 */
public enum FileTypeEnum {
	TEMPFILE(1),ATTACHMENT(2),IMAGE(3);


	private int type;

	FileTypeEnum(int type){
		this.type = type;
	}

	public int getType() {
		return type;
	}

}
