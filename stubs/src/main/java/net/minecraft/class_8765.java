// Stand-in for Minecraft's PlayerSkinWidget: instead of the player model, it writes which skin it shows.
package net.minecraft;

import java.util.function.Supplier;

/**
 * Minecraft's widget turns the model when dragged; this stub takes no drags.
 */
public class class_8765 extends class_339 {
    private final Supplier<class_8685> skin;

    public class_8765(int width, int height, class_5599 entityModels, Supplier<class_8685> skin) {
        super(0, 0, width, height, class_2561.method_43473());
        this.skin = skin;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_49601(method_46426(), method_46427(), field_22758, field_22759, 0xFFFFFFFF);
        context.method_27535(class_310.method_1551().field_1772, class_2561.method_43470("skin " + skin.get().texture()), method_46426(), method_46427() + field_22759 / 2, 0xFFFFFFFF);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
