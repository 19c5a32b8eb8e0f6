package kd.bos.dataentity.entity;

import java.util.Map;

/** Stand-in for the platform's ILocaleString: a multi-language text, language id to value. */
public interface ILocaleString extends Map<String, String> {
}
