/*
 * Callback receiving one diagnostic: file path, line, severity, message and tag.
 */
package smi.feng.gao;

public interface SMIErrorHandler {
    public void  sdk_smiErrorHandler(String path, int line, int severity, String msg, String tag);
}
