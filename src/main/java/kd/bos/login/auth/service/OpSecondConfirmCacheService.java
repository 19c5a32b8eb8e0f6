/*
 * Declares an empty class with no fields or methods.
 */
package kd.bos.login.auth.service;

public class OpSecondConfirmCacheService {
}
