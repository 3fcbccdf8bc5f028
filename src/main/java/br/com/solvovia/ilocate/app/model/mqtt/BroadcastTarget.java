package br.com.solvovia.ilocate.app.model.mqtt;

import br.com.solvovia.ilocate.app.util.GsonHelper;

/**
 * Target of a broadcast, shared by CmdBroadcast and the deprecated broadcast dialogs; the class is
 * final, so it cannot be subclassed.
 */
public final class BroadcastTarget implements ParameterizedPojo{

	protected String cfgvalue;//nome do evento ou UUID do dispositivo
	protected String cfgname; //nome da master configuration que vai ser usada para fazer o broadcast
	/**
	 * The Boolean and Integer fields are boxed, so an absent value stays null, apart from false or
	 * 0; check before unboxing.
	 */
	protected Boolean working;//se verdadeiro, coloca o o device em modo de localizador
	protected Boolean avaliable;//se verdadeiro, bloqueia o device de entrar em modo localizador
	protected String lang;	
	protected Integer direction;//direção para fazer o broadcast no caso de uso de terminal como posição geográfica
	protected Integer radius;
	protected String[] location;//latitude,longitude do broadcast no caso de uso de terminal como posição geográfica
	protected String country;//nome do pais em que fazer o broadcast no caso de uso de um terminal como posição geográfica
	
	public String getCfgvalue() {
		return cfgvalue;
	}
	public void setCfgvalue(String cfgvalue) {
		this.cfgvalue = cfgvalue;
	}
	public String getCfgname() {
		return cfgname;
	}
	public void setCfgname(String cfgname) {
		this.cfgname = cfgname;
	}
	public Boolean getWorking() {
		return working;
	}
	public void setWorking(Boolean working) {
		this.working = working;
	}
	public Boolean getAvaliable() {
		return avaliable;
	}
	public void setAvaliable(Boolean avaliable) {
		this.avaliable = avaliable;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public Integer getDirection() {
		return direction;
	}
	public void setDirection(Integer direction) {
		this.direction = direction;
	}
	public Integer getRadius() {
		return radius;
	}
	public void setRadius(Integer radius) {
		this.radius = radius;
	}
	public String[] getLocation() {
		return location;
	}
	public void setLocation(String[] location) {
		this.location = location;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * Reads cfgvalue as JSON of the given class through GsonHelper. The caller must pass the
	 * class that cfgvalue was written for.
	 */
	@Override
	public <T> T getParameterized(Class<T> classe) {
		return GsonHelper.getInstance().parseString(cfgvalue, classe);
	}	
}
