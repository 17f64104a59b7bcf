/*
 * Holds twelve public fleet strings, each tagged with a @FieldKey key and starting as an empty
 * string rather than null.
 */
package com.pax.poslink.entity;

import com.pax.poslink.internal.annotation.FieldKey;

public class FleetCard {
    /**
     * Keys are literals in capitals and are often shortened, such as VEHICLENO for VehicleNumber,
     * so renaming a field leaves its key unchanged.
     */
    @FieldKey(key = "ODOMETER")
    public String Odometer = "";

    @FieldKey(key = "VEHICLENO")
    public String VehicleNumber = "";

    @FieldKey(key = "JOBNO")
    public String JobNumber = "";

    @FieldKey(key = "DRIVERID")
    public String DriverId = "";

    @FieldKey(key = "EMPLOYEENO")
    public String EmployeeNumber = "";

    @FieldKey(key = "LICENSENO")
    public String LicenseNumber = "";

    @FieldKey(key = "JOBID")
    public String JobId = "";

    @FieldKey(key = "DEPARTMENTNO")
    public String DepartmentNumber = "";

    @FieldKey(key = "CUSTOMERDATA")
    public String CustomerData = "";

    @FieldKey(key = "USERID")
    public String UserId = "";

    @FieldKey(key = "VEHICLEID")
    public String VehicleId = "";

    @FieldKey(key = "FLEETPROMTPCODE")
    public String FleetPromptCode = "";
}
