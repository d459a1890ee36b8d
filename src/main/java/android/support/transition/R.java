package android.support.transition;

public final class R {
  public static final class id {
    public static final int action_container = 0x7f0a0010;
    public static final int action_divider = 0x7f0a0012;
    public static final int action_image = 0x7f0a0015;
    public static final int action_text = 0x7f0a0024;
    public static final int actions = 0x7f0a0025;
    public static final int async = 0x7f0a0036;
    public static final int blocking = 0x7f0a003b;
    public static final int chronometer = 0x7f0a0051;
    public static final int forever = 0x7f0a0087;
    public static final int ghost_view = 0x7f0a0089;
    public static final int icon = 0x7f0a0094;
    public static final int icon_group = 0x7f0a0095;
    public static final int info = 0x7f0a0099;
    public static final int italic = 0x7f0a009b;
    public static final int line1 = 0x7f0a00a7;
    public static final int line3 = 0x7f0a00a8;
    public static final int normal = 0x7f0a00bd;
    public static final int notification_background = 0x7f0a00be;
    public static final int notification_main_column = 0x7f0a00bf;
    public static final int notification_main_column_container = 0x7f0a00c0;
    public static final int parent_matrix = 0x7f0a00c6;
    public static final int right_icon = 0x7f0a00d4;
    public static final int right_side = 0x7f0a00d5;
    public static final int save_image_matrix = 0x7f0a00d8;
    public static final int save_non_transition_alpha = 0x7f0a00d9;
    public static final int save_scale_type = 0x7f0a00da;
    public static final int tag_transition_group = 0x7f0a0107;
    public static final int text = 0x7f0a0109;
    public static final int text2 = 0x7f0a010a;
    public static final int time = 0x7f0a0112;
    public static final int title = 0x7f0a0113;
    public static final int transition_current_scene = 0x7f0a011a;
    public static final int transition_layout_save = 0x7f0a011b;
    public static final int transition_position = 0x7f0a011c;
    public static final int transition_scene_layoutid_cache = 0x7f0a011d;
    public static final int transition_transform = 0x7f0a011e;
  }
}
