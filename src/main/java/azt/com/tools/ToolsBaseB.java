/*
 * Declares an empty abstract class that adds no state or behaviour.
 */
package azt.com.tools;

public abstract class ToolsBaseB {}
