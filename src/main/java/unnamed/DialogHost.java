/*
 * Subclasses HostBase without adding any members, which gives dialogs a host type of their own.
 */
package unnamed;

public final class DialogHost extends HostBase {
}
