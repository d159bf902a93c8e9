package nils.engine5000;

public final class R {
    public static final class drawable {
        public static int ic_launcher = 2130837552;
    }

    public static final class raw {
        public static int deprecated_ubershader_ps = 2131034138;
        public static int simpleblit_ps = 2131034194;
        public static int simpleblit_vs = 2131034195;
        public static int texture_envmap_ps = 2131034209;
        public static int texture_lambert_phong_ps = 2131034210;
        public static int texture_lambert_ps = 2131034211;
        public static int texture_ps = 2131034212;
        public static int ubershader_envmap_vs = 2131034216;
        public static int ubershader_vs = 2131034217;
        public static int vertexcolors_lambert_phong_ps = 2131034219;
        public static int vertexcolors_lambert_ps = 2131034220;
        public static int vertexcolors_ps = 2131034221;
        public static int vertexcolors_texture_lambert_phong_ps = 2131034222;
        public static int vertexcolors_texture_ps = 2131034223;
    }

    public static final class string {
        public static int app_name = 2131165228;
        public static int hello = 2131165227;
    }

    public static final class layout {
        public static int main = 2130903044;
    }
}
