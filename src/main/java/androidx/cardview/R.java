package androidx.cardview;

public final class R {

    private R() {}

    /**
     * Styleable attribute ids
     *
     */
    public static final class styleable {
        /**
         * The background color of a CardView
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * Corner radius of the CardView
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * Elevation of a CardView
         */
        public static final int CardView_cardElevation = 4;
        /**
         * Maximum Elevation of a CardView
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * Whether CardView should prevent its content from overlapping the rounded corners.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * Whether CardView should add inner padding on platforms Lollipop and after.
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * Inner padding between the edges of the Card and children of the
         * CardView.
         */
        public static final int CardView_contentPadding = 8;
        /**
         * Bottom padding between the edges of the Card and children of CardView.
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * Left padding between the edges of the Card and children of CardView.
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * Right padding between the edges of the Card and children of CardView.
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * Top padding between the edges of the Card and children of CardView.
         */
        public static final int CardView_contentPaddingTop = 12;
        /**
         * Minimum width of the CardView.
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * Minimum height of the CardView.
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * Attributes that can be used with a CardView.
         */
        public static final int[] CardView = {
                16843071, 16843072, 2130968696, 2130968697,
                2130968698, 2130968699, 2130968700, 2130968701,
                2130968786, 2130968787, 2130968788, 2130968789,
                2130968790
        };

        private styleable() {}
    }

    /**
     * Custom color definitions
     *
     */
    public static final class color {
        /**
         * CardViews default background color
         */
        public static final int cardview_dark_background = 2131099687;
        /**
         * CardViews default background color
         */
        public static final int cardview_light_background = 2131099688;
        /**
         * Default shadow end color.
         */
        public static final int cardview_shadow_end_color = 2131099689;
        /**
         * Default shadow start color.
         */
        public static final int cardview_shadow_start_color = 2131099690;

        private color() {}
    }

    /**
     * Custom attribute types
     *
     */
    public static final class attr {
        /**
         * The background color of a CardView
         */
        public static final int cardBackgroundColor = 2130968696;
        /**
         * Corner radius of the CardView
         */
        public static final int cardCornerRadius = 2130968697;
        /**
         * Elevation of a CardView
         */
        public static final int cardElevation = 2130968698;
        /**
         * Maximum Elevation of a CardView
         */
        public static final int cardMaxElevation = 2130968699;
        /**
         * Whether CardView should prevent its content from overlapping the rounded corners.
         */
        public static final int cardPreventCornerOverlap = 2130968700;
        /**
         * Whether CardView should add inner padding on platforms Lollipop and after.
         */
        public static final int cardUseCompatPadding = 2130968701;
        /**
         * Inner padding between the edges of the Card and children of the
         * CardView.
         */
        public static final int contentPadding = 2130968786;
        /**
         * Bottom padding between the edges of the Card and children of CardView.
         */
        public static final int contentPaddingBottom = 2130968787;
        /**
         * Left padding between the edges of the Card and children of CardView.
         */
        public static final int contentPaddingLeft = 2130968788;
        /**
         * Right padding between the edges of the Card and children of CardView.
         */
        public static final int contentPaddingRight = 2130968789;
        /**
         * Top padding between the edges of the Card and children of CardView.
         */
        public static final int contentPaddingTop = 2130968790;
        /**
         * Default style for CardViews.
         */
        public static final int cardViewStyle = 2130968702;

        private attr() {}
    }

    /**
     * Styles for Card View.
     *
     */
    public static final class style {
        /**
         * Base style for CardViews.
         */
        public static final int Base_CardView = 2131755031;
        /**
         * Default style for CardViews.
         *
         * @see #Base_CardView
         */
        public static final int CardView = 2131755220;
        /**
         * Dark style for CardViews.
         */
        public static final int CardView_Dark = 2131755221;
        /**
         * Light style for CardViews.
         */
        public static final int CardView_Light = 2131755222;

        private style() {}
    }

    /**
     * Custom dimension definitions
     *
     */
    public static final class dimen {
        /**
         * CompatCardView additional outer padding for the shadow.
         */
        public static final int cardview_compat_inset_shadow = 2131165262;
        /**
         * Default CardView elevation
         */
        public static final int cardview_default_elevation = 2131165263;
        /**
         * Default CardView corner radius
         */
        public static final int cardview_default_radius = 2131165264;

        private dimen() {}
    }
}
