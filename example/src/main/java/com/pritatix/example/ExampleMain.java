package com.pritatix.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the example game (ExampleGameRun) under Robolectric.
 */
public final class ExampleMain {

    private ExampleMain() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleGameRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
