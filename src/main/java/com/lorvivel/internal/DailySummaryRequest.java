/*
 * Builds the request for a user's daily summary on one date. The constructor appends the encoded
 * date as a query parameter to the path. buildRequest then assembles a NetworkRequest from the
 * stored parameters, uses the access token as its sub-path, and attaches a DailySummaryHandler and
 * an ErrorResponseListener.
 */
package com.lorvivel.internal;

public class DailySummaryRequest extends TokenRequestBase
{

  public DailySummaryRequest(NetworkRequestParams networkrequestparams, String ts_date)
  {
    // The date goes through urlEncode before it is joined to the query string, so the path holds
    // only the encoded form.
    super(networkrequestparams.appendPath(StringUtils.newBuilder("v1/users/profile/daily_summary?date=").append(ServerRequestTask.urlEncode(ts_date)).toString()));
  }

  /**
   * The success and error listeners both receive the same callback and callbackArg. callbackArg is
   * also the payload, and the token is the sub-path.
   */
  @Override
  public NetworkRequest buildRequest(Object tag)
  {
    NetworkRequestParams networkrequestparams = request;
    NetworkRequest.RequestBuilder requestbuilder = new NetworkRequest.RequestBuilder(networkrequestparams.path, networkrequestparams.method);
    // The caller's tag is set on the request before build, so the built request carries it.
    requestbuilder.request.tag = tag;
    NetworkRequest.RequestBuilder configuredbuilder = requestbuilder.setPayload(networkrequestparams.callbackArg).setSubPath(getToken());
    DailySummaryHandler dailysummaryhandler = new DailySummaryHandler(networkrequestparams.callback, networkrequestparams.callbackArg);
    configuredbuilder.request.successListener = dailysummaryhandler;
    ErrorResponseListener errorresponselistener = new ErrorResponseListener(networkrequestparams.callback, networkrequestparams.callbackArg);
    configuredbuilder.request.errorListener = errorresponselistener;
    return requestbuilder.build();
  }

  @Override
  public String getEndpoint()
  {
    // Returns the bare endpoint without the date query, so it is the same for every date.
    return "v1/users/profile/daily_summary";
  }
}
