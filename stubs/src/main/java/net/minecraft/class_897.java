// Stand-in for Minecraft's EntityRenderer: "draws" an entity's label by keeping it, after the
// mixins applied at this method's head have had their turn.
package net.minecraft;

import standin.Mixins;

public class class_897<T extends class_1297> {
    public class_2561 drawnLabel;

    public void method_3926(T entity, class_2561 text) {
        Object[] args = Mixins.atHead(class_897.class, "method_3926", entity, text);
        drawnLabel = (class_2561) args[1];
    }
}
