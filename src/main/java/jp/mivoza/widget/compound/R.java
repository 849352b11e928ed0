package jp.mivoza.widget.compound;

public final class R {
	public static final class attr {
		public static final int alignmentMode = 0x7f010077;
		public static final int columnCount = 0x7f010075;
		public static final int columnOrderPreserved = 0x7f010079;
		public static final int defaultChecked = 0x7f010000;
		public static final int layout_column = 0x7f01007c;
		public static final int layout_columnSpan = 0x7f01007d;
		public static final int layout_gravity = 0x7f01007e;
		public static final int layout_row = 0x7f01007a;
		public static final int layout_rowSpan = 0x7f01007b;
		public static final int orientation = 0x7f010073;
		public static final int rowCount = 0x7f010074;
		public static final int rowOrderPreserved = 0x7f010078;
		public static final int useDefaultMargins = 0x7f010076;
	}
	public static final class dimen {
		public static final int default_gap = 0x7f090033;
	}
	public static final class id {
		public static final int alignBounds = 0x7f0a0031;
		public static final int alignMargins = 0x7f0a0032;
		public static final int bottom = 0x7f0a0033;
		public static final int center = 0x7f0a001f;
		public static final int center_horizontal = 0x7f0a0034;
		public static final int center_vertical = 0x7f0a0035;
		public static final int clip_horizontal = 0x7f0a0036;
		public static final int clip_vertical = 0x7f0a0037;
		public static final int end = 0x7f0a0038;
		public static final int fill = 0x7f0a0039;
		public static final int fill_horizontal = 0x7f0a003a;
		public static final int fill_vertical = 0x7f0a003b;
		public static final int horizontal = 0x7f0a002f;
		public static final int left = 0x7f0a0021;
		public static final int right = 0x7f0a0022;
		public static final int start = 0x7f0a003c;
		public static final int top = 0x7f0a003d;
		public static final int vertical = 0x7f0a0030;
	}
	public static final class string {
		public static final int app_name = 0x7f0c0014;
	}
	public static final class styleable {
		public static final int[] CompoundFrameLayout = { 0x7f010000 };
		public static final int[] CompoundGridLayout = { 0x7f010000 };
		public static final int[] CompoundLinearLayout = { 0x7f010000 };
		public static final int[] CompoundRelativeLayout = { 0x7f010000 };
		public static final int[] GridLayout = { 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076, 0x7f010077, 0x7f010078, 0x7f010079 };
		public static final int[] GridLayout_Layout = { 0x010100f4, 0x010100f5, 0x010100f6, 0x010100f7, 0x010100f8, 0x010100f9, 0x010100fa, 0x7f01007a, 0x7f01007b, 0x7f01007c, 0x7f01007d, 0x7f01007e };
		public static final int CompoundFrameLayout_defaultChecked = 0x00000000;
		public static final int CompoundGridLayout_defaultChecked = 0x00000000;
		public static final int CompoundLinearLayout_defaultChecked = 0x00000000;
		public static final int CompoundRelativeLayout_defaultChecked = 0x00000000;
		public static final int GridLayout_alignmentMode = 0x00000004;
		public static final int GridLayout_columnCount = 0x00000002;
		public static final int GridLayout_columnOrderPreserved = 0x00000006;
		public static final int GridLayout_Layout_layout_column = 0x00000009;
		public static final int GridLayout_Layout_layout_columnSpan = 0x0000000a;
		public static final int GridLayout_Layout_layout_gravity = 0x0000000b;
		public static final int GridLayout_Layout_layout_row = 0x00000007;
		public static final int GridLayout_Layout_layout_rowSpan = 0x00000008;
		public static final int GridLayout_Layout_android_layout_height = 0x00000001;
		public static final int GridLayout_Layout_android_layout_marginBottom = 0x00000006;
		public static final int GridLayout_Layout_android_layout_marginLeft = 0x00000003;
		public static final int GridLayout_Layout_android_layout_marginRight = 0x00000005;
		public static final int GridLayout_Layout_android_layout_marginTop = 0x00000004;
		public static final int GridLayout_Layout_android_layout_margin = 0x00000002;
		public static final int GridLayout_Layout_android_layout_width = 0x00000000;
		public static final int GridLayout_orientation = 0x00000000;
		public static final int GridLayout_rowCount = 0x00000001;
		public static final int GridLayout_rowOrderPreserved = 0x00000005;
		public static final int GridLayout_useDefaultMargins = 0x00000003;
	}
}
