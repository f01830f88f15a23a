// Stand-in for the router's result type under its shortened name (the type SettingAction expects an
// action of the Setting component to return). The Setting component's actions return nothing, so
// no value is ever of this type; it holds no members because no caller reads one.
package f3

class SettingResult
