/*
 * Pairs an int id with a name and offers linear searches over an array of these pairs. Each search
 * returns the first match and skips null entries; a null array, or no match, returns null.
 */
package game.android.battle;

public final class Option {
    public int id = 0;
    public String name = null;

    public Option(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Option findById(Option[] options, int id) {
        if (options != null) {
            for (int i = 0; i < options.length; ++i) {
                if (options[i] != null && options[i].id == id) {
                    return options[i];
                }
            }
        }

        return null;
    }

    public static Option findByName(Option[] options, String name) {
        if (options != null && name != null) {
            for (int i = 0; i < options.length; ++i) {
                // The comparison calls `equals` on the entry's name, so every non-null entry must
                // carry a non-null name.
                if (options[i] != null && options[i].name.equals(name)) {
                    return options[i];
                }
            }
        }

        return null;
    }
}
