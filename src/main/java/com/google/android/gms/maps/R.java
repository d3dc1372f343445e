package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class attr {
        public static int ambientEnabled = 2130968625;
        public static int backgroundColor = 2130968646;
        public static int cameraBearing = 2130968712;
        public static int cameraMaxZoomPreference = 2130968713;
        public static int cameraMinZoomPreference = 2130968714;
        public static int cameraTargetLat = 2130968715;
        public static int cameraTargetLng = 2130968716;
        public static int cameraTilt = 2130968717;
        public static int cameraZoom = 2130968718;
        public static int latLngBoundsNorthEastLatitude = 2130969069;
        public static int latLngBoundsNorthEastLongitude = 2130969070;
        public static int latLngBoundsSouthWestLatitude = 2130969071;
        public static int latLngBoundsSouthWestLongitude = 2130969072;
        public static int liteMode = 2130969166;
        public static int mapId = 2130969169;
        public static int mapType = 2130969170;
        public static int uiCompass = 2130969543;
        public static int uiMapToolbar = 2130969544;
        public static int uiRotateGestures = 2130969545;
        public static int uiScrollGestures = 2130969546;
        public static int uiScrollGesturesDuringRotateOrZoom = 2130969547;
        public static int uiTiltGestures = 2130969548;
        public static int uiZoomControls = 2130969549;
        public static int uiZoomGestures = 2130969550;
        public static int useViewLifecycle = 2130969555;
        public static int zOrderOnTop = 2130969587;

        private attr() {}
    }

    public static final class id {
        public static int hybrid = 2131362349;
        public static int none = 2131362549;
        public static int normal = 2131362550;
        public static int satellite = 2131362767;
        public static int terrain = 2131362904;

        private id() {}
    }

    public static final class styleable {
        public static int MapAttrs_ambientEnabled;
        public static int MapAttrs_backgroundColor = 1;
        public static int MapAttrs_cameraBearing = 2;
        public static int MapAttrs_cameraMaxZoomPreference = 3;
        public static int MapAttrs_cameraMinZoomPreference = 4;
        public static int MapAttrs_cameraTargetLat = 5;
        public static int MapAttrs_cameraTargetLng = 6;
        public static int MapAttrs_cameraTilt = 7;
        public static int MapAttrs_cameraZoom = 8;
        public static int[] MapAttrs = {2130968625, 2130968646, 2130968712, 2130968713, 2130968714, 2130968715,
                2130968716, 2130968717, 2130968718, 2130969069, 2130969070, 2130969071, 2130969072, 2130969166,
                2130969169, 2130969170, 2130969543, 2130969544, 2130969545, 2130969546, 2130969547, 2130969548,
                2130969549, 2130969550, 2130969555, 2130969587};
        public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static int MapAttrs_liteMode = 13;
        public static int MapAttrs_mapId = 14;
        public static int MapAttrs_mapType = 15;
        public static int MapAttrs_uiCompass = 16;
        public static int MapAttrs_uiMapToolbar = 17;
        public static int MapAttrs_uiRotateGestures = 18;
        public static int MapAttrs_uiScrollGestures = 19;
        public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static int MapAttrs_uiTiltGestures = 21;
        public static int MapAttrs_uiZoomControls = 22;
        public static int MapAttrs_uiZoomGestures = 23;
        public static int MapAttrs_useViewLifecycle = 24;
        public static int MapAttrs_zOrderOnTop = 25;

        private styleable() {}
    }
}
