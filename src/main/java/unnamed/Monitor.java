package unnamed;

/**
 * A lock object; ContactEntry makes one per entry and keeps none.
 */
final class Monitor
{
}
