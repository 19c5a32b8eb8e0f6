/*
 * Entry point mirroring JWT.create(), returning AttachmentJWTCreator's builder from init().
 */
package kd.bos.attachment.util;

public class AttachmentJWT {

	public static AttachmentJWTCreator.Builder create() {
        return AttachmentJWTCreator.init();
    }
}
