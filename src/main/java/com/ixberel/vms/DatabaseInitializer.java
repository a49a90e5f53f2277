/*
 * Builds a DatabaseConfig, which reads its settings file, and runs initDatabase on it to set up
 * the schema.
 */
package com.ixberel.vms;

public class DatabaseInitializer {
		public void initialize(){
				DatabaseConfig config = new DatabaseConfig();
				config.initDatabase();
		}
}
