/*
 * Implementers may declare copy with a narrower return type, through Java's covariant overriding.
 */
package types;

// What every action offers: a fresh copy of itself.
public interface ActionInterface
{
    ActionInterface copy();
}
