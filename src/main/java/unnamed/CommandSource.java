package unnamed;

/** Whatever sends a command or a result: screens and items. */
public interface CommandSource {
}
