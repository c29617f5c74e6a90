/*
 * Abstract base joining TaskRunner and TaskHandle, adding no members of its own.
 */
package unnamed;

public abstract class BaseTaskRunner implements TaskRunner, TaskHandle
{
}
