// Stand-in for Minecraft's HumanoidModel: a root with head and body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class HumanoidModel<T extends LivingEntityRenderState> extends Model<T> {
    /**
     * Minecraft's HumanoidModel also has hat, arm and leg parts; here only head and body exist.
     */
    public final ModelPart head;
    public final ModelPart body;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public void translateToHead(PoseStack pose) {
        head.translateAndRotate(pose);
    }
}
