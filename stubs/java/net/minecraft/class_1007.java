// Stand-in for the player renderer: submits the name tag label of a player's render state.
package net.minecraft;

public class class_1007 {

    public void method_4213(class_10055 state, class_4587 poseStack, class_11659 collector, class_12075 camera) {
        if (state.displayName != null) {
            collector.method_73482(poseStack, state.field_53338, state.field_62758 ? -10 : 0, state.displayName,
                    !state.field_53334, state.field_61820, state.field_53332, camera);
        }
    }
}
