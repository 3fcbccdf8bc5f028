/*
 * Collects ActionParam objects through chained put calls and hands them out as an array or a list;
 * each build call returns what was gathered and then starts a fresh empty list, so one builder can
 * serve several batches.
 */
package br.com.solvovia.ilocate.app.model.communication;

import java.util.ArrayList;
import java.util.List;

public class ActionParamListBuilder {
	private List<ActionParam> list = new ArrayList<ActionParam>();
	
	public ActionParamListBuilder(){}

	public ActionParamListBuilder put(ActionParam param){
		list.add(param);
		return this;
	}
	
	public ActionParamListBuilder put(String name, String value){
		ActionParam param = new ActionParam();
		param.setName(name);
		param.setValue(value);
		
		list.add(param);
		return this;
	}
	
	private ActionParam[] getAsArray(){
		return list.toArray(new ActionParam[list.size()]);
	}
	
	public ActionParam[] buildAsArray(){
		ActionParam[] param = getAsArray();
		list = new ArrayList<ActionParam>();
		return param;
	}
	
	/**
	 * Returns the same list object that put filled, not a copy. For example, two puts followed by
	 * buildAsList give a list of size 2, and a second call gives size 0.
	 */
	public List<ActionParam> buildAsList(){
		List<ActionParam> lista = list;
		list = new ArrayList<ActionParam>();
		return lista;
	}
}
