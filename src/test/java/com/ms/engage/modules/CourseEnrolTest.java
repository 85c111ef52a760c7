package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.learns.CourseDetailsActivity;
import com.ms.engage.ui.learns.LMSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob finds the course assigned to him under Learning, opens it and starts it: the server counts him in. */
@RunWith(RobolectricTestRunner.class)
public class CourseEnrolTest {
    @Test
    public void anAssignedCourseIsOpenedAndStarted() throws Exception {
        LMSActivity learning = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Learn", LMSActivity.class);
        assertTrue(AppDriver.texts(learning), AppDriver.idleUntil(
                () -> AppDriver.rowWith(AppDriver.tick(learning), "Security Awareness") != null, 20000));
        AppDriver.tap(learning, "Security Awareness");
        CourseDetailsActivity course = AppDriver.follow(learning, CourseDetailsActivity.class, 10000);
        Button start = course.findViewById(R.id.course_action_btn);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.tick(start).getText().toString()
                .equals(course.getString(R.string.str_start)), 10000));
        assertTrue(AppDriver.serverGet("v2/learn/courses/751.json").contains("\"stage\":\"2\""));

        AppDriver.tap(start);
        assertTrue(AppDriver.texts(course), AppDriver.idleUntil(() -> AppDriver.tick(start).getText().toString()
                .equals(course.getString(R.string.uirest2_continue)), 10000));
        assertTrue(AppDriver.serverGet("v2/learn/courses/751.json").contains("\"stage\":\"0\""));
        assertEquals("Security Awareness", course.getLearnModel().getName());
    }
}
