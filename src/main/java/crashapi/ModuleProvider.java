package crashapi;

import app.stats.ModuleRecord;

/** A module registered with the crash handler: its record builds the module's crash event. */
public interface ModuleProvider {
    ModuleRecord getModuleRecord();
}
