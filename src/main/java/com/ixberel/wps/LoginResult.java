package com.ixberel.wps;

/**
 * The answer of an McpHandle: the conference on success, otherwise the reason in error.
 */
public class LoginResult {
    /**
     * Callers tell success from refusal by which field is set.
     */
    public String error;
    public Conference conference;
}
