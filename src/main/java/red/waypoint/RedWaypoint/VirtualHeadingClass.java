package red.waypoint.RedWaypoint;

/**
 * Keeps the heading in two forms: 0 to under 360 for animation, and -180 to under 180 in
 * virtual_heading.
 */
class VirtualHeadingClass {
    private double mCurrVHAngle = 0; // Current calculated angular position of Virtual Heading circle
    private double mPrevVHAngle = 0; // Previous calculated angular position of Virtual Heading circle
    private VirtualHeadingCallback callback;
    float virtual_heading = 0; // the values of this can be from -180 to 180
    boolean is_vh_on = false;

    void initCallback(VirtualHeadingCallback _callback) {
        callback = _callback;
    }

    void action_down(float touchX,float touchY,float centerX,float centerY) {
        // atan2(dx, -dy) gives the clockwise screen angle of the touch from the centre, with 0 pointing up;
        // map bearing is then added, e.g. 90 with bearing 30 gives 120, and -170 with bearing 10
        // gives -160, wrapped to 200.
        mCurrVHAngle = Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY)) + GlobalVarsClass.mapbearing;
        if (mCurrVHAngle >= 360) {
            mCurrVHAngle = mCurrVHAngle - 360;
        } else if (mCurrVHAngle < 0) {
            mCurrVHAngle = mCurrVHAngle + 360;
        }
        virtual_heading = (float) mCurrVHAngle;
        // Signed form of the same angle, e.g. 270 becomes -90.
        if (virtual_heading >= 180) {
            virtual_heading = virtual_heading - 360;
        } else if (virtual_heading < -180) {
            virtual_heading = virtual_heading + 360;
        }
        // initCallback must run first; the previous angle is updated only after the callback so it
        // animates from the old value.
        callback.virtual_heading_animate_Callback(mPrevVHAngle,mCurrVHAngle);
        mPrevVHAngle = mCurrVHAngle;
    }

    void action_move(float touchX,float touchY,float centerX,float centerY) {
        mCurrVHAngle = Math.toDegrees(Math.atan2(touchX - centerX, centerY - touchY)) + GlobalVarsClass.mapbearing;
        if (mCurrVHAngle >= 360) {
            mCurrVHAngle = mCurrVHAngle - 360;
        } else if (mCurrVHAngle < 0) {
            mCurrVHAngle = mCurrVHAngle + 360;
        }
        virtual_heading = (float) mCurrVHAngle;
        if (virtual_heading >= 180) {
            virtual_heading = virtual_heading - 360;
        } else if (virtual_heading < -180) {
            virtual_heading = virtual_heading + 360;
        }
        callback.virtual_heading_animate_Callback(mPrevVHAngle,mCurrVHAngle);
        mPrevVHAngle = mCurrVHAngle;
    }

    /**
     * The last drag angle becomes the base that move_joystick offsets from.
     */
    void action_up() {
        mPrevVHAngle = mCurrVHAngle;
    }

    /**
     * angle is relative to the last heading, e.g. 350 + 20 = 370, wrapped to 10.
     */
    void move_joystick(double angle) {
            mCurrVHAngle = mPrevVHAngle + angle;

            if (mCurrVHAngle >= 360) {
                mCurrVHAngle = mCurrVHAngle - 360;
            } else if (mCurrVHAngle < 0) {
                mCurrVHAngle = mCurrVHAngle + 360;
            }
            virtual_heading = (float) mCurrVHAngle;
            if (virtual_heading >= 180) {
                virtual_heading = virtual_heading - 360;
            } else if (virtual_heading < -180) {
                virtual_heading = virtual_heading + 360;
            }
            callback.virtual_heading_animate_Callback(mPrevVHAngle,mCurrVHAngle);
            mPrevVHAngle = mCurrVHAngle;
    }
}
