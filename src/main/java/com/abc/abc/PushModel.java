/*
 * Carries a push's task id and message id to notification listeners; it has no setters.
 */
package com.abc.abc;

public class PushModel
{
	private String taskid;
	private String messageid;

	public PushModel(String taskid, String messageid)
	{
		this.taskid = taskid;
		this.messageid = messageid;
	}

	public String getTaskid()
	{
		return taskid;
	}

	public String getMessageid()
	{
		return messageid;
	}
}
