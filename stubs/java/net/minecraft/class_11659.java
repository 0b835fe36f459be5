// Stand-in for the render submission collector: receives name-tag labels.
package net.minecraft;

public interface class_11659 {

    void method_73482(class_4587 poseStack, Object anchor, int yOffset, class_2561 text, boolean seeThrough,
                      int light, double distance, class_12075 camera);
}
