// Stands in for fm.last.api.WSError, the exception of the obfuscated last.fm web-service client: the service
// answered a call with an error ({"error":code,"message":text}). The callers catch it after catch (Exception),
// beside Exception in a multi-catch, and around code that cannot throw it, so it is unchecked and no Exception.
package fm.last.api;

public class WSError extends Error {
	public WSError(String method, int code, String message) {
		super(method + ": " + message + " (error " + code + ")");
	}
}
