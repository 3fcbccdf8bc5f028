/*
 * Named configuration entry with a string value and a nullable override flag. getParameterized
 * reads that value as JSON into the class the caller names, using the shared GsonHelper instance.
 */
package br.com.solvovia.ilocate.app.model.mqtt;

import br.com.solvovia.ilocate.app.util.GsonHelper;

public class PushConfig implements ParameterizedPojo {
	private String cfgname;
	private String cfgvalue;
	private Boolean override;
	
	public String getCfgname() {
		return cfgname;
	}
	public void setCfgname(String cfgname) {
		this.cfgname = cfgname;
	}
	public String getCfgvalue() {
		return cfgvalue;
	}
	public void setCfgvalue(String cfgvalue) {
		this.cfgvalue = cfgvalue;
	}
	public Boolean isOverride() {
		return override;
	}
	public void setOverride(Boolean override) {
		this.override = override;
	}
	/**
	 * The caller picks the target class, and cfgvalue is passed to the parser without any check
	 * here.
	 */
	@Override
	public <T> T getParameterized(Class<T> classe) {
		return GsonHelper.getInstance().parseString(cfgvalue, classe);
	}
}
