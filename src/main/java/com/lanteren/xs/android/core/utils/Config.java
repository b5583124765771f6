/*
 * Every switch starts off and every string starts empty, so a study that sets none of them runs
 * with all these features disabled.
 */
package com.lanteren.xs.android.core.utils;

import java.util.Date;

/**
 * Settings of the running study. The fields are set by name from the study's Config properties
 * (FlowManager through ObjectCreator) and by the root node, so they stay public and boxed.
 */
public class Config {
    public Boolean ShowAboveLock = false;
    public Boolean KioskMode = false;
    public Boolean UnisensLogging = false;
    public Boolean LockApps = false;
    public Boolean LockStatusBar = false;
    public Boolean DisableHomeScreen = false;
    public Boolean MessagingEnabled = false;
    public Boolean UseAnimations = false;
    public Boolean variableEditor = false;
    public Boolean formTester = false;
    /** Package names separated by ";". */
    public String AllowedApps = "";
    /** Package names separated by ";". */
    public String DisallowedApps = "";
    public String PinCode = "";
    /**
     * Both dates stay null when the study sets neither, so readers have to handle null.
     */
    public Date ProbandStartDate;
    public Date ProbandEndDate;
}
