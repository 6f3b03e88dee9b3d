// Stand-in for Minecraft's PlayerListHud: the name that the tab list shows for an entry, after the
// mixins injected at this method's return have had their turn.
package net.minecraft;

import standin.Mixins;

public class class_355 {
    public class_2561 method_27538(class_640 entry) {
        return Mixins.atReturn(class_355.class, "method_27538", class_2561.method_43470(entry.method_2966().getName()), entry);
    }
}
